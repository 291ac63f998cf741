package com.pelmevex.zozo.activity.room;

import com.pelmevex.zozo.activity.redpacket.SendRedpacketActivity;

/**
 * Sends a merchant red packet from the merchant red-packet page (BusinessRedPocketActivity). It
 * is the merchant packet sender SendRedpacketActivity (fixed or random amounts, paid by balance or
 * Alipay in RedPayActivity), reached from this page.
 */
public class SendBRBActivity extends SendRedpacketActivity {
}
