#!/usr/bin/env bash
# The start: launches com.jalreno.MainActivity under Robolectric, with the local IRC server and the
# stand-in web server running, and prints which screen the app shows.
# Usage: ./start.sh          a fresh install (the first-run wizard)
#        ./start.sh NICK     an installation already set up with NICK, connecting to 127.0.0.1:6667
cd "$(dirname "$0")"
mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false ${1:+-Dconfigurado=$1}
rc=$?
stubs/inspircd/run.sh stop
exit $rc
