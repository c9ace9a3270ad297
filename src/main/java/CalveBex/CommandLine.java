package CalveBex;

import java.util.List;
import java.util.Set;

/** Parsed command-line arguments: options (without their leading dashes, lower case) and the other arguments. */
public class CommandLine {
    private final Set<String> options;
    private final List<String> arguments;

    public CommandLine(Set<String> options, List<String> arguments) {
        this.options = options;
        this.arguments = arguments;
    }

    public boolean hasOption(String option) {
        return options.contains(option);
    }

    /** The arguments that are not options, joined with spaces. */
    public String getArguments() {
        return String.join(" ", arguments);
    }
}
