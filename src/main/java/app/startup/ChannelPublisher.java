/*
 * Publishes a channel in three ordered steps: create or update it, save it with its new id, then
 * request that it be shown.
 */
package app.startup;

import app.store.ChannelStore;
import app.tv.ChannelUtils;

import channels.ChannelInfo;

import watch.kino.App;

/** Puts a channel on the TV home screen, asks to show it and remembers its provider id. */
public final class ChannelPublisher {

    public final App app;

    public ChannelPublisher(App app) {
        this.app = app;
    }

    public void publish(ChannelInfo channel) {
        long channelId = ChannelUtils.createOrUpdateChannel(app, channel);
        // -1 means the channel could not be created, so nothing is saved or shown.
        if (channelId == -1) return;
        // Set before saving, so the stored copy carries the id that loadPrograms matches on.
        channel.channelId = channelId;
        ChannelStore.saveChannel(app, channel);
        ChannelUtils.requestBrowsable(app, channelId);
    }
}
