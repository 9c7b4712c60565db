/*
 * Sends a Sentry envelope through the given transport with a null hint, passing on any
 * IOException.
 */
package app.sentry;

import io.sentry.SentryEnvelope;
import io.sentry.transport.ITransport;

import java.io.IOException;

public final class TransportDefaults {

    public static void send(ITransport transport, SentryEnvelope envelope) throws IOException {
        transport.send(envelope, null);
    }
}
