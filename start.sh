#!/usr/bin/env bash
# Starts the app under Robolectric (its host): builds if needed, then runs the manifest's
# Application and the launcher activity. Standard input plays Unity and the screen: a JSON line
# goes to MainActivity.onHandleUnityMessage; show, click ID, type ID TEXT, back and quit act on the
# top screen. Extra JVM options (e.g. -Dstub.facebook.login=cancel) go in JAVA_OPTS.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.excludeTypes=aar \
    -Dmdep.outputFile=target/run-classpath.txt </dev/null >&2
exec java ${JAVA_OPTS:-} -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
    -cp "target/test-classes:target/classes:$(cat target/run-classpath.txt)" com.norlavex.lawus.gp.AppSession
