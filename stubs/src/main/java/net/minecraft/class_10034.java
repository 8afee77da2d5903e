// Stand-in for Minecraft's render state of a biped: whether it glides.
package net.minecraft;

public class class_10034 extends class_10426 {
    public boolean field_53411;
}
