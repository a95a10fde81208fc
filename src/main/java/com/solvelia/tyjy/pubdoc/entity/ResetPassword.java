package com.solvelia.tyjy.pubdoc.entity;

/**
 * Data of a password-reset reply. No field of it is read.
 */
public class ResetPassword {
}
