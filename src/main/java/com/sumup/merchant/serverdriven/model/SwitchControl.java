package com.sumup.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * Switch shown on a screen.
 */
public class SwitchControl implements Serializable {
}
