/*
 * Checks the lookup rules of the dictionary, the career advice and the course data on the shipped
 * assets, without opening any screen: fuzzy word matching and which meanings are locked, advice
 * keys matched regardless of case and spacing, and courses ranked by applicants.
 */
package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.model.Dictionary;
import jamb.data.CareerAdvice;
import jamb.data.Course;
import jamb.data.JambData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lookup rules under the reference screens, on the shipped assets (not activated). */
@RunWith(RobolectricTestRunner.class)
public class ReferenceRulesTest {

    @Test
    public void dictionaryFuzzyMatchTakesTheNearestWordWithinTwoEditsAndLocksNonAWords() {
        Dictionary d = new Dictionary();
        // The trailing space and the missing final E are both absorbed to give HYPOTENUSE, and
        // SYNONIM is one letter away from SYNONYM.
        assertEquals("HYPOTENUSE", d.findClosestWord("hypotenus "));
        assertEquals("SYNONYM", d.findClosestWord("SYNONIM"));
        // A word with no near entry comes back upper-cased but otherwise unchanged, and looking it
        // up gives an empty string.
        assertEquals("QWERTYUIOP", d.findClosestWord("qwertyuiop"));
        assertEquals("AB", d.findClosestWord("ab"));
        // The meaning of ALGEBRA is readable, while INTEGER gives the activation notice in place
        // of its meaning.
        assertTrue(d.lookup("ALGEBRA").startsWith("ALGEBRA (MATHEMATICS)\r\nThe branch of mathematics"));
        assertTrue(d.lookup("INTEGER").contains("You need to activate this app to view the meaning of 'INTEGER'"));
        assertEquals("", d.lookup("QWERTYUIOP"));
    }

    @Test
    public void careerLookupIgnoresCaseAndSpaces() {
        CareerAdvice c = new CareerAdvice();
        // Case and spaces are ignored, but an extra letter is not: Computer Sciences matches no
        // key and yields an empty string.
        assertEquals("Computer Science", c.findKey("COMPUTERSCIENCE"));
        assertEquals("Computer Science", c.findKey("computer  science"));
        assertEquals("", c.findKey("Computer Sciences"));
        assertEquals("", c.buildAdvice("Astrology"));
        assertTrue(c.buildAdvice("computer science").contains("SKILLS YOU SHOULD HAVE\n\nGood Mathematics.\nLogical thinking"));
    }

    @Test
    public void coursesSortByApplicantsDescending() {
        JambData degree = new JambData(JambData.ProgrammeType.Degree);
        List<Course> sorted = degree.findCourses("Computer Science", true);
        // Sorted, the first two courses carry 1800 and 1500 in their type field, in descending
        // order; unsorted, a different institution comes first.
        assertEquals("Savannah State University", sorted.get(0).institution.name);
        assertEquals(1800, sorted.get(0).type);
        assertEquals(1500, sorted.get(1).type);
        assertEquals("Lagoon City University", degree.findCourses("Computer Science", false).get(0).institution.name);
        assertEquals(JambData.ProgrammeType.NCE, JambData.toProgrammeType("Colleges of Education"));
    }
}
