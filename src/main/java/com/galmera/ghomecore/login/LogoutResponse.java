package com.galmera.ghomecore.login;

/**
 * The logout answer carries no data: only its code is read.
 */
public class LogoutResponse {
}
