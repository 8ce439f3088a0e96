package com.evbetor.iapp.ui.bookdetail.index;

import com.evbetor.iapp.data.pojo.User;

import io.reactivex.c.g;
import io.reactivex.subjects.a;

/**
 * Pushes each accepted value into the wrapped subject. The cast throws for any value that is not a
 * User.
 */
final class UserSubjectConsumer implements g {
    private final a subject;

    private UserSubjectConsumer(a subject) {
        this.subject = subject;
    }

    static g create(a subject) {
        return new UserSubjectConsumer(subject);
    }

    @Override
    public void accept(Object value) {
        subject.onNext((User) value);
    }
}
