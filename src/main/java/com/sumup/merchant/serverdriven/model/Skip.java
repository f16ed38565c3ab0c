package com.sumup.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * Skip rule of a button.
 */
public class Skip implements Serializable {
}
