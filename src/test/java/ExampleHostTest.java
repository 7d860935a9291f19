import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExampleHostTest {

    /**
     * Replaces System.out with a buffer while the host runs, and restores it in finally even if
     * main throws.
     */
    private static List<String> run(Path script) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ExampleHost.main(new String[]{script.toString()});
        } finally {
            System.setOut(out);
        }
        return printed.toString().lines().toList();
    }

    @Test
    void theSamplePrintsTheAlertsOfItsCheatingSteps() throws Exception {
        List<String> printed = run(Path.of("example/sample.txt"));
        // Three alerts and the dismount message, and no other printed line.
        assertEquals(4, printed.size());
        assertTrue(printed.get(0).startsWith("[anticheat] Steve failed Bad Packets (9)"));
        assertTrue(printed.get(1).startsWith("[anticheat] Steve failed Criticals (B)"));
        assertTrue(printed.get(2).startsWith("[anticheat] Steve failed Boat Fly (A)"));
        assertEquals("Steve left vehicle 20", printed.get(3));
    }

    @Test
    void aLineItDoesNotKnowIsReportedWithItsNumber() throws Exception {
        Path script = Files.createTempFile("script", ".txt");
        Files.writeString(script, "# a player\njoin Alex 1.21.4\njump\nattack\nquit\n");
        List<String> printed = run(script);
        assertEquals(2, printed.size());
        assertEquals("line 3: cannot run 'jump': java.lang.IllegalArgumentException: unknown step jump", printed.get(0));
        assertTrue(printed.get(1).startsWith("line 4: cannot run 'attack': "));
    }
}
