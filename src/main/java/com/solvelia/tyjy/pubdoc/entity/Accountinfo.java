package com.solvelia.tyjy.pubdoc.entity;

/**
 * The account part of a login or register reply. No field of it is read.
 */
public class Accountinfo {
}
