// Stand-in for Minecraft's camera perspective option.
package net.minecraft;

public enum class_5498 {
    FIRST_PERSON(true, false),
    THIRD_PERSON_BACK(false, false),
    THIRD_PERSON_FRONT(false, true);

    private final boolean firstPerson;
    private final boolean frontView;

    class_5498(boolean firstPerson, boolean frontView) {
        this.firstPerson = firstPerson;
        this.frontView = frontView;
    }

    public boolean method_31034() { return firstPerson; }

    public boolean method_31035() { return frontView; }
}
