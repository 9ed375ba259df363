/*
 * Immutable three-component double vector used for camera and point geometry; the tracker
 * subtracts positions to get a direction and measures its angle from the camera direction with
 * angleDegreesTo.
 */
package com.pelmenex.herobrineimmersion.appearance.observation;

public record AppearanceObservationVector(double x, double y, double z) {
	public AppearanceObservationVector add(final double dx, final double dy, final double dz) {
		return new AppearanceObservationVector(this.x + dx, this.y + dy, this.z + dz);
	}

	public AppearanceObservationVector subtract(final AppearanceObservationVector other) {
		return new AppearanceObservationVector(this.x - other.x, this.y - other.y, this.z - other.z);
	}

	public double length() {
		return Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
	}

	public AppearanceObservationVector normalized() {
		final double length = this.length();
		// Near-zero or non-finite lengths give the zero vector instead of dividing by a tiny or
		// infinite length.
		if (length <= 1.0E-6D || !Double.isFinite(length)) {
			return new AppearanceObservationVector(0.0D, 0.0D, 0.0D);
		}
		return new AppearanceObservationVector(this.x / length, this.y / length, this.z / length);
	}

	public double dot(final AppearanceObservationVector other) {
		return this.x * other.x + this.y * other.y + this.z * other.z;
	}

	public double angleDegreesTo(final AppearanceObservationVector other) {
		final AppearanceObservationVector first = this.normalized();
		final AppearanceObservationVector second = other.normalized();
		// Clamping keeps rounding from pushing the dot product past ±1, which would make acos
		// return NaN. A zero vector gives a dot of 0, hence 90 degrees. For example, (1,0,0)
		// against (1,1,0) gives 45.
		final double dot = Math.max(-1.0D, Math.min(1.0D, first.dot(second)));
		return Math.toDegrees(Math.acos(dot));
	}
}
