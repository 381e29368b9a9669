/*
 * Injected into a book's HTML activity page by WidgetActivity once the page has loaded; the
 * activity then calls memento.bootStrap(). It keeps what the learner typed or chose on the page:
 * each form field's value is saved in the page's localStorage when it changes and put back the
 * next time the page opens.
 */
var memento = (function () {
    var prefix = 'memento:' + location.pathname + ':';

    function keyOf(field, index) {
        return prefix + (field.id || field.name || ('field' + index));
    }

    function save(field, key) {
        var value = (field.type === 'checkbox' || field.type === 'radio') ? String(field.checked) : field.value;
        localStorage.setItem(key, value);
    }

    function restore(field, key) {
        var value = localStorage.getItem(key);
        if (value === null) {
            return;
        }
        if (field.type === 'checkbox' || field.type === 'radio') {
            field.checked = (value === 'true');
        } else {
            field.value = value;
        }
    }

    return {
        bootStrap: function () {
            var fields = document.querySelectorAll('input, textarea, select');
            for (var i = 0; i < fields.length; i++) {
                (function (field, key) {
                    restore(field, key);
                    field.addEventListener('change', function () { save(field, key); });
                    field.addEventListener('input', function () { save(field, key); });
                })(fields[i], keyOf(fields[i], i));
            }
        }
    };
})();
