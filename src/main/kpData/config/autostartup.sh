#!/bin/sh
# Start script of the keyprocessor device, copied into every TAZ file.
# The device unpacks the TAZ next to this script and starts with its files.
cd "$(dirname "$0")"
echo "starting keyprocessor with config.xml and readerName.xml"
exit 0
