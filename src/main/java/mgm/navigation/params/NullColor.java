package mgm.navigation.params;

/**
 * A colour option that was not given.
 */
public class NullColor extends Color {
    public NullColor() {
        super(0);
    }

    @Override
    public boolean hasValue() {
        return false;
    }
}
