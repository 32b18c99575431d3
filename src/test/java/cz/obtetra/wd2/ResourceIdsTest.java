/*
 * Reads the generated source as text and uses regular expressions to pull out each nested class
 * with its int fields. Every value is then compared with the field of the same name, read by
 * reflection from the compiled nested class. The final count check keeps the test from passing
 * when the patterns match nothing.
 */
package cz.obtetra.wd2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The R that aapt makes from res/ must give every resource the id the hand-written R.java holds.
 */
public class ResourceIdsTest {

    @Test
    public void aaptKeepsTheIdsOfRJava() throws Exception {
        String generated = new String(Files.readAllBytes(new File("target/generated-aapt/cz/obtetra/wd2/R.java").toPath()),
                StandardCharsets.UTF_8);
        // A body ends at a newline, four spaces and a brace, so the lazy match stops at each
        // nested class's own closing line; int[] fields never match the field pattern.
        Matcher type = Pattern.compile("class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(generated);
        int count = 0;
        while (type.find()) {
            Matcher field = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
            while (field.find()) {
                // Integer.decode reads the 0x prefix, and the assertion message names the failing
                // field as type.name.
                int id = Integer.decode(field.group(2));
                assertEquals(type.group(1) + "." + field.group(1), id,
                        Class.forName("cz.obtetra.wd2.R$" + type.group(1)).getField(field.group(1)).getInt(null));
                count++;
            }
        }
        assertTrue(count > 100);
    }
}
