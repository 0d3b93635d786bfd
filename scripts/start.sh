#!/bin/sh
# Builds both bundles and opens the workbench on a workspace ($WORKSPACE, default ~/netui-workspace)
# in the Page Flow perspective.
set -e
cd "$(dirname "$0")/.."
mvn -q -B package
WORKSPACE=${WORKSPACE:-$HOME/netui-workspace} exec scripts/host.sh \
  bundle/target/com.bea.workshop.netui.ui_1.0.0.jar stubs/target/com.bea.workshop.stubs_1.0.0.jar \
  -- -perspective com.bea.workshop.netui.ui.pageFlowPerspective "$@"
