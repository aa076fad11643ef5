/*
 * Declares getter and setter pairs for an int id, a String feature and a boolean enabled.
 */
package io.realm;

public interface q1_2 {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$feature();
    public void realmSet$feature(String value);
    public boolean realmGet$enabled();
    public void realmSet$enabled(boolean value);
}
