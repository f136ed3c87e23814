package com.zalvovan.plugin;

/**
 * A kit that takes Transfer messages addressed to its kit name.
 */
public interface ITransfer {
    String getKitName();

    void onReceived(Transfer.TransferMessage transferMessage);
}
