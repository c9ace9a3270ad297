package CalveBex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Parses the command line ("-name" or "--name" options) and runs a daemon in the foreground. */
public class CommandLineRunner {
    public static final String NODE_ID_OPTION = "nodeid";
    public static final String VERSION_OPTION = "version";
    public static final String INSTALL_LICENSE_OPTION = "install";

    public static CommandLine parse(String[] args) {
        Set<String> options = new HashSet<>();
        List<String> arguments = new ArrayList<>();
        for (String arg : args) {
            if (arg.startsWith("-"))
                options.add(arg.replaceFirst("^--?", "").toLowerCase(Locale.ROOT));
            else
                arguments.add(arg);
        }
        return new CommandLine(options, arguments);
    }

    /** Prints the title, starts the daemon with the non-option arguments and waits until interrupted. */
    public static void run(Daemon daemon, CommandLine commandLine, String title) throws Exception {
        System.out.println(title);
        daemon.start(commandLine.getArguments());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            daemon.stop();
        }
    }
}
