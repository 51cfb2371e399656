/*
 * Declares the method Dagger uses to fill a VirtualRecordService's injected fields.
 */
package com.dallaria.wetalk.ui.virtualdevice;

public interface VirtualRecordService_GeneratedInjector {
  void injectVirtualRecordService(VirtualRecordService virtualRecordService);
}
