// Stand-in for the MSA device-id SDK's IIdentifierListener (not served by any registry): the
// callback that receives the device-id supplier. Only the member MsaHandler uses.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
