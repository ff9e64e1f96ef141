package converters;

/** Converts a call's result; kind 3 gives a sendMessage result as its Integer request id. */
public final class ResultConverter {
    public final int kind;

    public ResultConverter(int kind) {
        this.kind = kind;
    }

    public Object convert(Object result) {
        return Integer.valueOf(((Number) result).intValue());
    }
}
