package com.duapps.ad.entity;

/**
 * The data that AdLoader's callback carries.
 */
public class AdModel {
}
