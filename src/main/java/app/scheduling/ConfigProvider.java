package app.scheduling;

/** Stand-in for an injection Provider. */
public interface ConfigProvider {
    Object get();
}
