package renbera.javacr.server;

import java.net.InetSocketAddress;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import renbera.javacr.server.database.PlayerDb;
import renbera.javacr.server.debug.Debugger;
import renbera.javacr.server.networking.PacketHandler;

/**
 * The Server class. Starts the game server.
 */
public class Server {

    public static void main(String[] args) throws Exception {
        start().closeFuture().sync();
    }

    /**
     * Opens the player database and listens on the port of Resources; returns the bound channel.
     */
    public static Channel start() throws Exception {
        PlayerDb.open(Resources.databaseFile);

        NioEventLoopGroup group = new NioEventLoopGroup();
        Channel channel = new ServerBootstrap()
                .group(group)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Header: 2-byte type, 3-byte body length, 2-byte version, then the body.
                        ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(0xFFFFFF + 7, 2, 3, 2, 0));
                        ch.pipeline().addLast(new PacketHandler());
                    }
                })
                .bind(Resources.port).sync().channel();

        Debugger.print("Server listening on port " + ((InetSocketAddress) channel.localAddress()).getPort());
        return channel;
    }
}
