// Stand-in for the game's GPU buffer slice; the world render passes one along and the mod ignores it.
package com.mojang.blaze3d.buffers;

public final class GpuBufferSlice {
}
