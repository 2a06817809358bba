// The SDK's mraid object. Commands reach the native side as mraid:// navigations (AdWebViewClient);
// the native MraidBridge pushes properties through mraid._set, and each pushed name is confirmed
// to the native JsLoadBridge (IxridorLoad) so the SDK knows when to fire "ready".
(function () {
    var props = {state: 'loading', placementType: 'inline', viewable: false, size: {width: 0, height: 0},
        screenSize: {width: 0, height: 0}, maxSize: {width: 0, height: 0},
        defaultPosition: {x: 0, y: 0, width: 0, height: 0}, currentPosition: {x: 0, y: 0, width: 0, height: 0}};
    var expandProps = {width: -1, height: -1, useCustomClose: false, isModal: true};
    var resizeProps = null;
    var orientationProps = {allowOrientationChange: true, forceOrientation: 'none'};
    var listeners = {};
    function fire(event, args) {
        var list = (listeners[event] || []).slice();
        for (var i = 0; i < list.length; i++) {
            try { list[i].apply(null, args || []); } catch (e) {}
        }
    }
    function call(command, params) {
        var query = [];
        for (var key in params) {
            if (params[key] !== undefined && params[key] !== null) query.push(encodeURIComponent(key) + '=' + encodeURIComponent(params[key]));
        }
        window.location = 'mraid://' + command + (query.length ? '?' + query.join('&') : '');
    }
    window.mraid = {
        getVersion: function () { return '2.0'; },
        addEventListener: function (event, listener) { (listeners[event] = listeners[event] || []).push(listener); },
        removeEventListener: function (event, listener) {
            var list = listeners[event] || [];
            for (var i = list.length - 1; i >= 0; i--) if (!listener || list[i] === listener) list.splice(i, 1);
        },
        getState: function () { return props.state; },
        getPlacementType: function () { return props.placementType; },
        isViewable: function () { return props.viewable; },
        getScreenSize: function () { return props.screenSize; },
        getMaxSize: function () { return props.maxSize; },
        getDefaultPosition: function () { return props.defaultPosition; },
        getCurrentPosition: function () { return props.currentPosition; },
        getExpandProperties: function () { return expandProps; },
        setExpandProperties: function (p) { for (var key in p) expandProps[key] = p[key]; },
        getResizeProperties: function () { return resizeProps; },
        setResizeProperties: function (p) { resizeProps = p; },
        getOrientationProperties: function () { return orientationProps; },
        setOrientationProperties: function (p) {
            for (var key in p) orientationProps[key] = p[key];
            call('setOrientationProperties', orientationProps);
        },
        useCustomClose: function (use) { expandProps.useCustomClose = use; call('useCustomClose', {useCustomClose: use}); },
        expand: function (url) {
            call('expand', {url: url, width: expandProps.width, height: expandProps.height, useCustomClose: expandProps.useCustomClose});
        },
        resize: function () {
            if (!resizeProps) { fire('error', ['Resize properties are not set.', 'resize']); return; }
            call('resize', resizeProps);
        },
        close: function () { call('close', {}); },
        open: function (url) { call('open', {url: url}); },
        playVideo: function (url) { call('open', {url: url}); },
        storePicture: function () { fire('error', ['storePicture is not supported.', 'storePicture']); },
        createCalendarEvent: function (e) {
            call('createCalendarEvent', {description: e.description, summary: e.summary, location: e.location, start: e.start, end: e.end});
        },
        supports: function () { return false; },
        _set: function (name, value) {
            var old = props[name];
            props[name] = value;
            if (name === 'state' && old !== value) fire('stateChange', [value]);
            if (name === 'viewable' && old !== value) fire('viewableChange', [value]);
            if (name === 'size') fire('sizeChange', [value.width, value.height]);
            if (window.IxridorLoad) IxridorLoad.onConfigured(name);
        },
        _ready: function () { fire('ready'); },
        _error: function (message, action) { fire('error', [message, action]); }
    };
})();
