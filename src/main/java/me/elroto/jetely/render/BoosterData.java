package me.elroto.jetely.render;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain data classes deserialized by Gson from the boosters config file. Field initializers supply
 * the defaults for keys the file omits.
 */
public final class BoosterData {
    private BoosterData() {}

    public static final class ModelBoosterData {
        public float globalParticleSize = 1.0f;
        public List<BoosterSpec> boosters = new ArrayList<>();
    }

    public static final class BoosterSpec {
        /**
         * Model-space position, transformed by the renderer's model-to-world matrix.
         */
        public float x;
        public float y;
        public float z;
        public String name = "";
        public EmitterSettings flames = new EmitterSettings();
        public EmitterSettings smoke = new EmitterSettings();
        /**
         * Enabled by default here, but normalizeData creates it disabled when it is null.
         */
        public EmitterSettings endRod = new EmitterSettings();

        /**
         * A no-arg constructor lets Gson run the field initializers.
         */
        public BoosterSpec() {}

        public BoosterSpec(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    public static final class EmitterSettings {
        public boolean enabled = true;

        // Alpha 0..1 (1 = most opaque)
        public float alpha = 1.0f;

        // Speed multiplier: -24..24 where 0 = 1x, 1 = 2x, 2 = 3x, -1 = -2x, -2 = -3x, ... (negative reverses direction)
        public int speedMult = 0;

        // Amount multiplier: -24..24 where 0 = 1x, 1 = 2x, 2 = 3x, -1 = 1/2, -2 = 1/3, ...
        public int amountMult = 0;

        // Spawn length behind the booster, opposite its forward direction
        public float length = 1.0f;

        // Base particle size (also scaled by globalParticleSize)
        public float size = 1.0f;

        // Lifetime multiplier (-24..24)
        public int lifetimeMult = 0;
    }
}
