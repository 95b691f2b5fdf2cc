// Stand-in for Minecraft's NumericTag: the number tags, readable as any number type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public short getAsShort() {
        return getAsNumber().shortValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    @Override
    public String getAsString() {
        // Gives the bare number, where the game's text adds the SNBT type suffix, such as b or f.
        return getAsNumber().toString();
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && getAsNumber().equals(((NumericTag) other).getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }
}
