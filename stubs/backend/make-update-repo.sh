#!/bin/sh
# Stand-in for the remote Maven repository the auto-update (020) reads: writes a file Maven repository
# holding a newer version of the project's features repository (com.solraria.tisweb:dmm-client), made from
# the built features XML with the feature versions raised (its bundles stay the built ones).
# Usage: stubs/backend/make-update-repo.sh REPO_DIR [NEW_VERSION=2.0.1] [FEATURES_XML]
# Then list REPO_DIR among Karaf's Maven repositories, e.g. in the Karaf shell:
#   config:property-append org.ops4j.pax.url.mvn org.ops4j.pax.url.mvn.repositories ", file:REPO_DIR@id=update@snapshots"
set -e
repo=$1; new=${2:-2.0.1}
here=$(cd "$(dirname "$0")" && pwd)
src=${3:-$here/../../features/target/feature/feature.xml}
[ -n "$repo" ] && [ -f "$src" ] || { echo "usage: $0 REPO_DIR [NEW_VERSION] [FEATURES_XML] (build features first)" >&2; exit 2; }
old=$(sed -n 's/.*<features name="security-\([^"]*\)".*/\1/p' "$src")
oldosgi=$(echo "$old" | sed 's/-/./')
dir="$repo/com/solraria/tisweb/dmm-client"
mkdir -p "$dir/$new"
sed -e "s/name=\"security-$old\"/name=\"security-$new\"/" -e "s/version=\"$oldosgi\"/version=\"$new\"/g" \
    "$src" > "$dir/$new/dmm-client-$new-features.xml"
cat > "$dir/$new/dmm-client-$new.pom" <<POM
<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
  <groupId>com.solraria.tisweb</groupId><artifactId>dmm-client</artifactId><version>$new</version><packaging>pom</packaging>
</project>
POM
versions=$(ls "$dir" | grep -v '\.xml$' | sed 's|.*|<version>&</version>|' | tr -d '\n')
cat > "$dir/maven-metadata.xml" <<META
<metadata><groupId>com.solraria.tisweb</groupId><artifactId>dmm-client</artifactId>
  <versioning><latest>$new</latest><release>$new</release><versions>$versions</versions>
    <lastUpdated>$(date -u +%Y%m%d%H%M%S)</lastUpdated></versioning></metadata>
META
for f in "$dir/maven-metadata.xml" "$dir/$new"/dmm-client-"$new"*; do sha1sum "$f" | cut -d' ' -f1 > "$f.sha1"; done
echo "features $new written to $dir"
