package com.solraria.tisweb.osgi.platform.autoupdate.maven;

import java.net.URI;
import java.util.Comparator;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.With;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * Maven coordinates of an artifact addressed by a pax-url {@code mvn:} URI,
 * {@code mvn:[repositoryUrl!]groupId/artifactId/version[/type[/classifier]]}.
 */
@Value
@With
@AllArgsConstructor
public class ArtifactInfo {

    private static final String SCHEME = "mvn";
    private static final String DEFAULT_TYPE = "jar";
    /**
     * The version the mvn: resolver replaces with the newest one available, snapshots included.
     */
    private static final String NEWEST_VERSION = "LATEST";

    /**
     * Orders by Maven version ordering, so "1.10" is newer than "1.9" and a release is newer than its snapshot.
     */
    public static final Comparator<ArtifactInfo> COMPARE_BY_VERSION =
            Comparator.comparing(artifact -> new DefaultArtifactVersion(artifact.getVersion()));

    /**
     * The repository URL before "!", or empty when the resolver's configured repositories are used.
     */
    String repository;
    String groupId;
    String artifactId;
    String version;
    String type;
    String classifier;

    /**
     * @throws IllegalArgumentException if the URI is not a mvn: URI with at least group, artifact and version.
     */
    public static ArtifactInfo parseUri(URI uri) {
        // A mvn: URI is opaque, so everything after "mvn:" is read as the scheme-specific part.
        if (uri == null || !SCHEME.equals(uri.getScheme()) || uri.getSchemeSpecificPart() == null) {
            throw new IllegalArgumentException("Not a mvn: artifact URI: " + uri);
        }
        String path = uri.getSchemeSpecificPart();
        String repository = "";
        // The last "!" is used, so a "!" inside the repository URL stays in the repository.
        // Example: "r!x!g/a/1" gives repository "r!x".
        int separator = path.lastIndexOf('!');
        if (separator >= 0) {
            repository = path.substring(0, separator);
            path = path.substring(separator + 1);
        }
        // Limit -1 keeps trailing empty parts. "g/a/1.0//cls" gives type jar and classifier cls,
        // and "g/a/1.0/" still counts four parts.
        String[] parts = path.split("/", -1);
        // Three to five parts; group, artifact id and version must not be empty. "mvn:g/a" is
        // rejected.
        if (parts.length < 3 || parts.length > 5 || parts[0].isEmpty() || parts[1].isEmpty() || parts[2].isEmpty()) {
            throw new IllegalArgumentException("Cannot parse Maven coordinates of URI " + uri);
        }
        String type = parts.length > 3 && !parts[3].isEmpty() ? parts[3] : DEFAULT_TYPE;
        // Classifier is empty when absent, so later checks use isEmpty, never null.
        String classifier = parts.length > 4 ? parts[4] : "";
        return new ArtifactInfo(repository, parts[0], parts[1], parts[2], type, classifier);
    }

    public URI getUri() {
        StringBuilder uri = new StringBuilder(SCHEME).append(':');
        if (!repository.isEmpty()) {
            uri.append(repository).append('!');
        }
        uri.append(groupId).append('/').append(artifactId).append('/').append(version);
        // A classifier forces the type to be written, even jar. Without one, jar is left out:
        // parsing "g/a/1/jar" gives back "mvn:g/a/1".
        if (!classifier.isEmpty()) {
            uri.append('/').append(type).append('/').append(classifier);
        } else if (!DEFAULT_TYPE.equals(type)) {
            uri.append('/').append(type);
        }
        return URI.create(uri.toString());
    }

    public ArtifactInfo withNewestVersion() {
        return withVersion(NEWEST_VERSION);
    }

    /**
     * True for the same artifact (group, artifact id, type and classifier) in another version.
     */
    public boolean isDifferentVersionOf(ArtifactInfo other) {
        // The repository is not compared, so the same artifact from two repositories still counts.
        return Objects.equals(groupId, other.groupId)
                && Objects.equals(artifactId, other.artifactId)
                && Objects.equals(type, other.type)
                && Objects.equals(classifier, other.classifier)
                && !Objects.equals(version, other.version);
    }
}
