package f0;

/** Stand-in for an injection Provider. */
public interface ConfigProvider {
    Object get();
}
