/*
 * Declares getter and setter pairs for id, timeOffset, type and data, with the same signatures as
 * the n1_2 accessors.
 */
package io.realm;

public interface o1_2 {
    public long realmGet$id();
    public void realmSet$id(long value);
    public long realmGet$timeOffset();
    public void realmSet$timeOffset(long value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$data();
    public void realmSet$data(String value);
}
