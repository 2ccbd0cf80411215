/*
 * Finds the latest uploaded version of the Maven artifact behind a feature repository. The
 * repository URI is parsed into an ArtifactInfo. A pom coordinate from withNewestVersion is then
 * derived, and that POM is downloaded and parsed. Its version, or its parent's, is put back into
 * the original coordinate to build the returned URI. Parse, URL, I/O and XML failures are all
 * rethrown as RepositoryArtifactLookupException, so callers handle a single checked type.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.repository;

import com.solraria.tisweb.osgi.platform.autoupdate.maven.ArtifactInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import lombok.extern.slf4j.Slf4j;

import org.apache.karaf.features.Repository;
import org.apache.maven.model.Model;
import org.apache.maven.model.Parent;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;

@Slf4j
public class SimpleRepositoryLookupService implements RepositoryLookupService {

    private static final String TYPE_POM = "pom";
    private static final String CLASSIFIER_POM = "";

    @Override
    public URI lookupArtifactUri(Repository repository) throws RepositoryArtifactLookupException {
        log.info("Looking up last uploaded version for repository with URI {}.", repository.getURI());

        ArtifactInfo currentArtifact = getCurrentArtifact(repository);
        String lastUploadedVersion = getLastUploadedVersion(currentArtifact);

        // The version is applied to currentArtifact, not to the pom coordinate, so the
        // repository's own type and classifier stay in the result.
        ArtifactInfo lastUploadedArtifact = currentArtifact.withVersion(lastUploadedVersion);
        URI uri = lastUploadedArtifact.getUri();
        log.info("The last uploaded version of the repository at {} resides at {}.", repository.getURI(), uri);
        return uri;
    }

    private ArtifactInfo getCurrentArtifact(Repository repository) throws RepositoryArtifactLookupException {
        URI uri = repository.getURI();
        try {
            // An unparseable repository URI surfaces as an IllegalArgumentException here and is
            // rewrapped as a lookup failure.
            return ArtifactInfo.parseUri(uri);
        } catch (IllegalArgumentException exc) {
            throw new RepositoryArtifactLookupException(exc.getMessage(), exc);
        }
    }

    private String getLastUploadedVersion(ArtifactInfo artifact) throws RepositoryArtifactLookupException {
        // The version is read from a POM, so type and classifier are switched to the pom ones
        // before the newest version is requested.
        ArtifactInfo pomArtifact = artifact.withType(TYPE_POM)
                .withClassifier(CLASSIFIER_POM);
        URI uri = pomArtifact.withNewestVersion().getUri();
        URL url = getUrl(uri);
        Model pom = resolvePom(url);
        try {
            return getVersion(pom);
        } catch (IllegalArgumentException exc) {
            throw new RepositoryArtifactLookupException(exc.getMessage(), exc);
        }
    }

    /**
     * The POM's own version wins. A POM that inherits its version from its parent has none of its
     * own, so the parent's version is used instead. If neither is present, the lookup fails.
     */
    private String getVersion(Model pom) throws RepositoryArtifactLookupException {
        if (pom.getVersion() != null) {
            return pom.getVersion();
        } else {
            Parent parent = pom.getParent();
            if (parent != null && parent.getVersion() != null) {
                return parent.getVersion();
            }
        }
        throw new RepositoryArtifactLookupException("Missing version in POM.");
    }

    private Model resolvePom(URL url) throws RepositoryArtifactLookupException {
        log.info("Resolving pom through URL {}.", url);
        // try-with-resources closes the stream even when parsing throws.
        try (InputStream pomStream = url.openStream()) {
            MavenXpp3Reader pomReader = new MavenXpp3Reader();
            return pomReader.read(pomStream);
        } catch (XmlPullParserException | IOException exc) {
            throw new RepositoryArtifactLookupException(exc.getMessage(), exc);
        } finally {
            // Because this runs in finally, the message is logged on failure as well as on
            // success.
            log.info("Resolved pom.");
        }
    }

    private URL getUrl(URI uri) throws RepositoryArtifactLookupException {
        try {
            return uri.toURL();
        } catch (MalformedURLException exc) {
            throw new RepositoryArtifactLookupException(exc.getMessage(), exc);
        }
    }

}
