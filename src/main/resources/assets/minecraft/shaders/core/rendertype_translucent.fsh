#version 150

#moj_import <fog.glsl>
#moj_import <lucid:atlas.glsl>

uniform sampler2D Sampler0;
uniform usampler2D Sampler3;

uniform vec4 ColorModulator;
uniform float FogStart;
uniform float FogEnd;
uniform vec4 FogColor;

in float vertexDistance;
in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

void main() {
    vec4 color = lucid_sampleAtlas(Sampler0, Sampler3, texCoord0, 0.0) * vertexColor * ColorModulator;
    fragColor = linear_fog(color, vertexDistance, FogStart, FogEnd, FogColor);
}
