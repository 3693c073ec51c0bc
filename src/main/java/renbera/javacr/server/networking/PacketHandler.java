/*
 * Keeps one Session per Netty channel in a static list shared by all channels. handlerAdded
 * creates and registers the Session for a new channel. channelRead finds that Session by comparing
 * channels by reference and passes the buffer to Session.handleMessage. handlerRemoved and
 * exceptionCaught take the Session out of the list and out of matchmaking, then close the channel.
 * A read can only be routed after handlerAdded has registered its channel.
 */
package renbera.javacr.server.networking;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.concurrent.CopyOnWriteArrayList;

import renbera.javacr.server.Resources;
import renbera.javacr.server.debug.Debugger;

/**
 * The PacketHandler class.
 */
public class PacketHandler extends ChannelInboundHandlerAdapter {

    /**
     * Shared by all channels, whose event loops may run at once. The loops below walk a snapshot,
     * so removing the match inside a loop does not disturb the iteration.
     */
    public static final CopyOnWriteArrayList<Session> sessions = new CopyOnWriteArrayList<Session>();

    /**
     * Received data from client.
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object data) throws Exception {
        // The cast expects the earlier pipeline stages to pass a ByteBuf; any other message type
        // throws ClassCastException here.
        ByteBuf buffer = (ByteBuf) data;
        Channel incoming = ctx.channel();

        Session currentSession = null;

        // A linear scan by reference equality, so lookup cost grows with the number of connected
        // sessions.
        for (Session session : sessions) {
            if (session.getNettyChannel() == incoming) {
                currentSession = session;
                break;
            }
        }

        // With no matching session, for example a read arriving after the session was removed, the
        // read is dropped.
        if (!Debugger.doAssert(currentSession != null, "Couldn't find session with given channel!")) {
            return;
        }

        try {
            currentSession.handleMessage(buffer);
        } finally {
            // This handler consumes the buffer and passes nothing on, so it releases it even when
            // handleMessage throws; handleMessage copies each body into its own byte array, so
            // nothing uses the buffer afterwards.
            buffer.release();
        }
    }

    /**
     * Connection established.
     */
    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        Channel incoming = ctx.channel();
        // Runs when the handler joins the pipeline, before any read, which is what lets
        // channelRead's lookup succeed.
        sessions.add(new Session(incoming));
        Debugger.print("New connection from " + incoming.remoteAddress());
    }

    /**
     * Connection disconnected.
     */
    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) {
        Channel incoming = ctx.channel();
        for (Session session : sessions) {
            if (session.getNettyChannel() == incoming) {
                // Only the first match is removed; handlerAdded adds a single Session per channel.
                sessions.remove(session);
                Resources.matchmaking.removeSession(session);
                break;
            }
        }

        ctx.close();
        System.out.println("Client " + incoming.remoteAddress() + " disconnected");
    }

    /**
     * Exception caught.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        cause.printStackTrace();

        // The same cleanup as handlerRemoved. If handlerRemoved runs after this close, its scan
        // finds no match, so the removal is not repeated.
        for (Session session : sessions) {
            if (session.getNettyChannel() == ctx.channel()) {
                sessions.remove(session);
                Resources.matchmaking.removeSession(session);
                break;
            }
        }

        ctx.close();
        System.out.println("Client " + ctx.channel().remoteAddress() + " disconnected");
    }

}
