package me.elroto.jetely.model;

/**
 * A triangle mesh. One index per vertex serves all three arrays: index i reads positions[3i..3i+2],
 * uvs[2i..2i+1] and normals[3i..3i+2].
 */
public final class ObjMesh {
    /** Three indices per triangle. */
    public final int[] indices;
    /** x, y, z per vertex. */
    public final float[] positions;
    /** u, v per vertex, with v already flipped for top-down textures. */
    public final float[] uvs;
    /** x, y, z per vertex, or null when the file had no normals. */
    public final float[] normals;

    public ObjMesh(int[] indices, float[] positions, float[] uvs, float[] normals) {
        this.indices = indices;
        this.positions = positions;
        this.uvs = uvs;
        this.normals = normals;
    }

    /**
     * True when there is not a single triangle to draw.
     */
    public boolean isEmpty() {
        return indices == null || indices.length < 3 || positions == null || positions.length == 0;
    }
}
