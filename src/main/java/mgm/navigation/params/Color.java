package mgm.navigation.params;

/**
 * A colour option that carries a value.
 */
public class Color {
    private final int value;

    public Color(int value) {
        this.value = value;
    }

    public boolean hasValue() {
        return true;
    }

    public int get() {
        return value;
    }
}
