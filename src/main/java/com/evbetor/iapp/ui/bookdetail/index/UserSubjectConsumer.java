/*
 * Wraps a BehaviorSubject as an RxJava Consumer that casts each value it receives to User and
 * passes it to the subject's onNext, so a value that is not a User fails with ClassCastException.
 */
package com.evbetor.iapp.ui.bookdetail.index;

import com.evbetor.iapp.data.pojo.User;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

final class UserSubjectConsumer implements Consumer {
    private final BehaviorSubject subject;

    private UserSubjectConsumer(BehaviorSubject subject) {
        this.subject = subject;
    }

    static Consumer create(BehaviorSubject subject) {
        return new UserSubjectConsumer(subject);
    }

    @Override
    public void accept(Object value) {
        subject.onNext((User) value);
    }
}
