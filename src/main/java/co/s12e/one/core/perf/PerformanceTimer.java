package co.s12e.one.core.perf;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Times named steps in milliseconds and keeps counts beside them; written to the log as
 * {name=value, ...}.
 */
public class PerformanceTimer {
    private final Map<String, Long> started = new LinkedHashMap<>();
    private final Map<String, Long> values = new LinkedHashMap<>();

    public void start(String name) {
        started.put(name, System.currentTimeMillis());
    }

    public void stop(String name) {
        Long begin = started.remove(name);
        if (begin != null) {
            values.put(name, System.currentTimeMillis() - begin);
        }
    }

    public void put(String name, int value) {
        values.put(name, (long) value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
