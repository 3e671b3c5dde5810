package com.xiaomi.gamecenter.sdk.entry;

/** Stand-in for the Xiaomi game-center SDK (billing and sign-in), which no registry here serves. */
public class MiAccountInfo {
}
