package com.sumup.merchant.serverdriven.model;

import java.io.Serializable;

/**
 * Animation shown on a screen.
 */
public class Animation implements Serializable {
}
