#version 330 core
// Stand-in for Sodium's opaque terrain fragment program.

uniform sampler2D u_BlockTex;

in vec4 v_Color;
in vec2 v_TexCoord;

out vec4 fragColor;

void main() {
    vec4 color = texture(u_BlockTex, v_TexCoord, 0.0);
    fragColor = color * v_Color;
}
