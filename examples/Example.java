/*
 * The library's start: reads the runtime configuration, merges two small objects and checks a URI.
 * Run against the built jar: java -cp target/dsl-commons.jar examples/Example.java
 */
import com.torvevia.dsl.commons.configuration.DSLConfigManager;
import com.torvevia.dsl.commons.configuration.DSLRuntimeConfig;
import com.torvevia.dsl.commons.lang.TypeMerger;
import com.torvevia.dsl.commons.resource.UriChecker;

/**
 * Each step prints its result, so the output shows the configuration that was in effect, what the
 * merged object answers and the URI check.
 */
public class Example {

    /**
     * Greeter and Counter share no methods, so the merged object has to answer both through its
     * two parts.
     */
    public interface Greeter {
        String greet(String name);
    }

    public interface Counter {
        int count(String text);
    }

    public static class SimpleGreeter implements Greeter {
        public String greet(String name) {
            return "Hello, " + name;
        }
    }

    public static class LengthCounter implements Counter {
        public int count(String text) {
            return text.length();
        }
    }

    public static void main(String[] args) {
        // The three flags come from whichever configuration file or defaults the manager loaded.
        DSLRuntimeConfig config = DSLConfigManager.INSTANCE.getDSLRuntimeConfig();
        System.out.println("delegateHanaAggregationFunctions = " + config.delegateHanaAggregationFunctions());
        System.out.println("localizeHanaTransientUniverses = " + config.localizeHanaTransientUniverses());
        System.out.println("activateDslBridgeTraces = " + config.activateDslBridgeTraces());

        // The casts below rely on the merged object implementing both interfaces; if the calls
        // reach the two instances, they print "Hello, world" and 6.
        Object merged = TypeMerger.merge(new SimpleGreeter(), new LengthCounter());
        System.out.println(((Greeter) merged).greet("world"));
        System.out.println("length of \"merged\" = " + ((Counter) merged).count("merged"));

        // The path holds a percent-encoded space (%20), the kind of escape the check is asked
        // about.
        String uri = "file:///tmp/My%20Universe.unx";
        System.out.println(uri + " is encoded: " + new UriChecker(uri).isEncodedUri());
    }
}
