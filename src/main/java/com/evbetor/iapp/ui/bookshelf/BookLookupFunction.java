package com.evbetor.iapp.ui.bookshelf;

import com.evbetor.iapp.data.DataRepository;

import io.reactivex.functions.Function;

/**
 * Raw Function that maps an Integer id to repository.updateFavorite(id, false). Input of any other type fails
 * with a ClassCastException.
 */
final class BookLookupFunction implements Function {

    private final DataRepository repository;

    private BookLookupFunction(DataRepository repository) {
        this.repository = repository;
    }

    static Function create(DataRepository repository) {
        return new BookLookupFunction(repository);
    }

    @Override
    public Object apply(Object id) {
        return repository.updateFavorite(((Integer) id).intValue(), false);
    }
}
