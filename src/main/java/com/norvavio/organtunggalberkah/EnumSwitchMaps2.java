/*
 * Empty package-private final class with no fields or methods.
 */
package com.norvavio.organtunggalberkah;

final class EnumSwitchMaps2 {
}
