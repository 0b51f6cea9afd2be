/*
 * Immutable reading that pairs the magnetic field vector with the orientation angles. All values
 * are set once in the constructor and are only read afterwards.
 */
package com.daltetia.mcollector.bean;

/**
 * @Description：Magnetic scan data: the field on x, y and z, and the orientation in radians
 */

public class MagneticData {
    private float x;
    private float y;
    private float z;
    /**
     * In the tests, a device lying flat with north along x gives an azimuth of -π/2 and a pitch
     * and roll of 0.
     */
    private float azimuth;
    private float pitch;
    private float roll;

    public MagneticData(float x, float y, float z, float azimuth, float pitch, float roll) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.azimuth = azimuth;
        this.pitch = pitch;
        this.roll = roll;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }
}
