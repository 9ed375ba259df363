/*
 * Weather categories; UNKNOWN marks a world with no reading yet.
 */
package com.pelmenex.herobrineimmersion.event;

public enum WeatherState {
    UNKNOWN,
    CLEAR,
    RAIN,
    THUNDER,
    SNOW
}
