// Stand-in for the game's Uniform: values kept until the program's apply() uploads them.
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL20;

public class Uniform {
    private final int location;
    private final int count;
    private final boolean isInt;
    private final boolean isMatrix;
    private final IntBuffer intValues;
    private final FloatBuffer floatValues;

    /** type as the program JSON names it: int, float or matrix4x4. */
    public Uniform(int location, String type, int count) {
        this.location = location;
        this.count = count;
        this.isInt = type.equals("int");
        this.isMatrix = type.equals("matrix4x4");
        this.intValues = IntBuffer.allocate(count);
        this.floatValues = FloatBuffer.allocate(count);
    }

    public void set(int value) {
        intValues.put(0, value);
    }

    public void set(float x, float y, float z) {
        floatValues.put(0, x).put(1, y).put(2, z);
    }

    public void set(float x, float y, float z, float w) {
        floatValues.put(0, x).put(1, y).put(2, z).put(3, w);
    }

    /** The values the program JSON gives, an int uniform's as its first. */
    public void set(float[] values) {
        floatValues.put(0, values);
        intValues.put(0, (int) values[0]);
    }

    public void set(Matrix4f matrix) {
        matrix.get(floatValues.array());
    }

    public IntBuffer getIntBuffer() {
        return intValues;
    }

    public void upload() {
        if (isInt) {
            GL20.glUniform1iv(location, intValues.array());
        } else if (isMatrix) {
            GL20.glUniformMatrix4fv(location, false, floatValues.array());
        } else if (count == 1) {
            GL20.glUniform1fv(location, floatValues.array());
        } else if (count == 3) {
            GL20.glUniform3fv(location, floatValues.array());
        } else {
            // Only int and matrix4x4 get their own calls here, so two floats, matrix2x2 or
            // matrix3x3 go through glUniform4fv, where the game's Uniform uses the matching
            // glUniform call.
            GL20.glUniform4fv(location, floatValues.array());
        }
    }
}
