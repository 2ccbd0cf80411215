/*
 * Checks how ArtifactInfo parses and rebuilds mvn: URIs, orders versions the Maven way, and tells
 * the same artifact in another version apart from a different artifact.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.maven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;

import org.junit.jupiter.api.Test;

class ArtifactInfoTest {

    /**
     * Five parts with type xml and classifier features; because the classifier is not empty,
     * getUri writes both type and classifier back and the URI round-trips.
     */
    private static final URI FEATURES = URI.create("mvn:com.solraria.tisweb/features/2.0.0/xml/features");

    @Test
    void parsesAFeaturesRepositoryUriAndBuildsTheNewestPomUri() {
        ArtifactInfo info = ArtifactInfo.parseUri(FEATURES);

        assertEquals("features", info.getArtifactId());
        assertEquals("2.0.0", info.getVersion());
        assertEquals(FEATURES, info.getUri());
        // With type pom and an empty classifier, getUri appends only the type; withNewestVersion
        // puts LATEST in the version slot.
        assertEquals(URI.create("mvn:com.solraria.tisweb/features/LATEST/pom"),
                info.withType("pom").withClassifier("").withNewestVersion().getUri());
        // parseUri splits at the last "!" into repository and coordinates; getUri restores the
        // prefix and omits the default jar type.
        assertEquals(URI.create("mvn:http://repo.local/m2!g/a/1.0"),
                ArtifactInfo.parseUri(URI.create("mvn:http://repo.local/m2!g/a/1.0")).getUri());
    }

    @Test
    void rejectsUrisWithoutMavenCoordinates() {
        assertThrows(IllegalArgumentException.class, () -> ArtifactInfo.parseUri(URI.create("file:/tmp/features.xml")));
        // "g/a" splits into two parts, fewer than the three required.
        assertThrows(IllegalArgumentException.class, () -> ArtifactInfo.parseUri(URI.create("mvn:g/a")));
    }

    @Test
    void comparesVersionsInMavenOrder() {
        ArtifactInfo base = ArtifactInfo.parseUri(FEATURES);

        // Compared numerically, so 9 is less than 10 and 1.9 sorts first.
        assertTrue(ArtifactInfo.COMPARE_BY_VERSION.compare(base.withVersion("1.9"), base.withVersion("1.10")) < 0);
        // A snapshot sorts before its release.
        assertTrue(ArtifactInfo.COMPARE_BY_VERSION.compare(base.withVersion("2.0.0-SNAPSHOT"), base) < 0);
        // 2.0 and 2.0.0 compare equal, since Maven ordering ignores trailing zero parts.
        assertEquals(0, ArtifactInfo.COMPARE_BY_VERSION.compare(base.withVersion("2.0"), base));
    }

    @Test
    void differentVersionMeansSameArtifactOtherVersion() {
        ArtifactInfo base = ArtifactInfo.parseUri(FEATURES);

        assertTrue(base.isDifferentVersionOf(base.withVersion("2.1.0")));
        assertFalse(base.isDifferentVersionOf(base));
        // A changed classifier makes it another artifact, so the result is false despite the new
        // version.
        assertFalse(base.isDifferentVersionOf(base.withVersion("2.1.0").withClassifier("other")));
    }
}
