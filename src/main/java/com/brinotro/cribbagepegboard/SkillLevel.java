/*
 * Three skill levels, each usable as a CribbageGame constructor argument.
 */
package com.brinotro.cribbagepegboard;

public enum SkillLevel {
    Easy,
    Standard,
    Pro
}
