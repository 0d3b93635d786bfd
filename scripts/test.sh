#!/bin/sh
# Builds everything, then runs the tests inside the host workbench on a new workspace. Exits non-zero
# when a test fails, or when the host does not come up or finish within $TEST_TIMEOUT seconds.
# TESTS=ATest,BTest runs only those test classes.
set -e
cd "$(dirname "$0")/.."
mvn -q -B package
out=$(mktemp -d)
WORKSPACE=$out/ws JAVA_OPTS="${TESTS:+-Dnetui.tests=$TESTS}" timeout "${TEST_TIMEOUT:-1800}" scripts/host.sh bundle/target/com.bea.workshop.netui.ui_1.0.0.jar \
  stubs/target/com.bea.workshop.stubs_1.0.0.jar tests/target/com.bea.workshop.netui.ui.tests_1.0.0.jar 2>&1 \
  | tee "$out/log" || true
line=$(grep -E '^[0-9]+ passed, [0-9]+ failed$' "$out/log" | tail -n 1)
[ -n "$line" ] || { echo "The host did not come up, or the tests did not finish."; exit 1; }
case "$line" in *", 0 failed") ;; *) exit 1;; esac
