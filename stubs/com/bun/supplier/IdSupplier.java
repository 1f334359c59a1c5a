// Stand-in for the MSA (Mobile Security Alliance) device-id SDK's IdSupplier, which no registry
// serves: the ids the device service hands out. Only the members MsaHandler calls.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
