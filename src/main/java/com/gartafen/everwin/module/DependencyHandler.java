package com.gartafen.everwin.module;

// Declared as a field type by PaymentActivityStripe, which never creates or calls it:
// that screen wires its CardMultilineWidget and Stripe token creation itself in onCreate.
// So it has no members.
public class DependencyHandler {

}
