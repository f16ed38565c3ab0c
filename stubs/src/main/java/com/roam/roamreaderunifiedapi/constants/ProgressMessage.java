// Stand-in for the Ingenico (ROAM) card reader API com.roam.roamreaderunifiedapi (a device library
// not served by any registry here): the events a reader reports while it works.
package com.roam.roamreaderunifiedapi.constants;

public enum ProgressMessage {
    CardInserted, CardRemoved, PleaseInsertCard, PleaseRemoveCard, SwipeErrorReswipeMagStripe,
    ICCErrorSwipeCard, MultipleContactlessCardsDetected, ContactlessInterfaceFailedTryContact,
    PleaseSeePhone, UpdatingFirmware
}
